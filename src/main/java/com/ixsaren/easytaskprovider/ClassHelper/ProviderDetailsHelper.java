/*
 * Holds a provider's national-ID and bank details: the ID number, account name, account number and
 * bank name as strings, and the ID images as a list of Android Uri values.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import android.net.Uri;

import java.util.ArrayList;

public class ProviderDetailsHelper {

    private String NationalId;
    /**
     * The list is stored and returned by reference, not copied, so images the caller later adds or
     * removes show up here.
     */
    private ArrayList<Uri> NationalIdImageUri;
    private String AccountName,AccountNumber,BankName;

    public ProviderDetailsHelper(String nationalId,ArrayList<Uri> nationalIdImageUri, String accountName, String accountNumber, String bankName) {

        NationalId = nationalId;
        NationalIdImageUri = nationalIdImageUri;
        AccountName = accountName;
        AccountNumber = accountNumber;
        BankName = bankName;
    }

    public String getNationalId() {
        return NationalId;
    }

    public ArrayList<Uri> getNationalIdImageUri() {
        return NationalIdImageUri;
    }

    public String getAccountName() {
        return AccountName;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public String getBankName() {
        return BankName;
    }
}
