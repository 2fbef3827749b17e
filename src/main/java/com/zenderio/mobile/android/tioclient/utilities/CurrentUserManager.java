package com.zenderio.mobile.android.tioclient.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class CurrentUserManager {
    private static CurrentUserManager instance;

    private String identifier = null;
    private String account_id = null;
    /**
     * Stays null if SHA-1 is unavailable, and then every pin call throws.
     */
    private MessageDigest mDigest;
    private byte[] mDigested = null;

    private CurrentUserManager() {
        try {
            mDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static CurrentUserManager getInstance() {
        if (instance == null) {
            instance = new CurrentUserManager();
        }

        return instance;
    }

    /**
     * Sets this users security pin. 
     */
    public void setCurrentUserPin(String pin){
    	// Only the SHA-1 digest of the pin is kept, using the platform default charset.
    	mDigested = mDigest.digest(pin.getBytes());
    }

    /**
     * Sets the account id of the most recently signed in user.
     */
    public void setAccountId(String id) {
        account_id = id;
    }

    /**
     * Sets the most recently signed in user's identifier.
     */
    public void setIdentifier(String email) {
        identifier = email;
    }

    /**
     * Returns the identifier of the most recently signed in user.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Gets the account id of the most recently signed in user.
     */
    public String getAccountId() {
        return account_id;
    }
    
    /**
     * Returns true if the pin provided matches the current users pin.
     */
    public boolean checkPin(String pin){
    	byte[] mComparison = mDigest.digest(pin.getBytes());
    	// With no pin set this is always false.
    	return mDigested == null ? false : Arrays.equals(mComparison, mDigested);
    }
    
    
    public void logout(){
        // Later getInstance calls build a fresh manager, but anyone holding the old instance still
        // sees its identifier and account id.
        instance = null;
    	mDigested = null;
    }
    
    public boolean hasPin(){
    	return mDigested != null;
    }
}
