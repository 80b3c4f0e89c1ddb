#!/usr/bin/env bash
# The Android resource step that Maven has no plugin for, called by the pom in generate-sources.
#   unpack: unzip each AAR, its classes into target/classes (Robolectric's test AARs into
#           target/test-classes)
#   link:   Debian's aapt links the app's res with the AARs' res into target/resources.ap_,
#           writes R for the app and for each library package, and the config Robolectric reads.
set -euo pipefail
T=target
case "$1" in
unpack)
  rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes
  for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  done
  for a in $T/test-aars/*.aar; do
    d=$T/aar/test-$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
  done ;;
link)
  # springindicator was built on the support library: take the jetified copy
  d=$T/aar/springindicator-1.0.2; rm -rf "$d"; mkdir -p "$d"
  unzip -qo $T/jetified/springindicator-1.0.2.aar -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  # aapt1 quirks in the libraries' values
  res=(-S src/main/res)
  for d in $T/aar/[!t]*/; do
    [ -d "$d/res" ] || continue
    for f in "$d"/res/values*/*.xml; do
      [ -f "$f" ] || continue
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$f"
      perl -0pi -e 's#(<declare-styleable.*?</declare-styleable>)#my $s=$1; $s =~ s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s =~ s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g; $s#gse' "$f"
    done
    res+=(-S "$d/res")
  done
  # every @+id, declared up front, so that a forward @id/x resolves
  mkdir -p $T/ids/values
  { echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'; } > $T/ids/values/ids.xml
  res+=(-S $T/ids)
  mkdir -p $T/generated-sources/r $T/rtxt
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --output-text-symbols $T/rtxt
  # R for each library package, with the app's final ids
  for d in $T/aar/[!t]*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ "$pkg" = com.ixsaren.easytaskprovider ] && continue
    out=$T/generated-sources/r/${pkg//.//}; mkdir -p "$out"
    awk -v pkg="$pkg" 'NR==FNR { if ($1=="int[]") { v=$0; sub(/^[^{]*/,"",v); val[$2" "$3]=v } else val[$2" "$3]=$4; next }
      { k=$2" "$3; if (!(k in val) || seen[k]++) next; by[$2]=by[$2] "\n    public static " ($1=="int[]" ? "int[] " $3 " = " val[k] : "int " $3 " = " val[k]) ";" }
      END { print "package " pkg ";\npublic final class R {"; for (t in by) print "  public static final class " t " {" by[t] "\n  }"; print "}" }' \
      $T/rtxt/R.txt "$d/R.txt" > "$out/R.java"
  done
  mkdir -p $T/test-classes/com/android/tools
  cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixsaren.easytaskprovider
P
  ;;
esac
