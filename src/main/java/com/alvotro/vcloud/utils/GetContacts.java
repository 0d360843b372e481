/*
 * Reads every phone number and email address from the Android Contacts provider and merges the
 * rows by contact id, giving one record per contact with a name and lists of numbers and
 * addresses. getPhoneContacts runs both queries synchronously, wraps the records and passes them
 * to getContackDataCallBack. That method serializes them with Gson, escapes the JSON and posts a
 * javascript: URL that calls a page function with the JSON string. The callback name and WebView
 * are held in fields between these two steps, so the latest call's values are the ones used.
 */
package com.alvotro.vcloud.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *   Find the contact information class
 *   Contains contact telephone, mailbox and contact name  
 */
public class GetContacts {

    /**
     * Column order here must match the index constants below; reordering either breaks the
     * getString and getLong reads.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
    private static final String[] MAIL_PROJECTION = new String[]{
           Email.DISPLAY_NAME, Email.DATA1, Email.CONTACT_ID };

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    /**
     * Used for both cursors because the contact id is the third column in both projections.
     */
    private static final int CONTACT_ID_INDEX = 2;
    private static final int MAIL_DISPLAY_NAME_INDEX = 0;
    private static final int MAIL_NUMBER_INDEX = 1;

    private Context mCtx = null;
    private WebView mWebView;
    private String mCallback;
    /**
     * Gson uses field names as JSON keys, so renaming name, phone_number, email or contact changes
     * what the page receives.
     */
    private Gson mGson = new Gson();

    public GetContacts(Context ctx){
        mCtx = ctx;
    }

    /**Contact object */
    class ContactsData {

        private String name;
        private ArrayList<String> phone_number = new ArrayList<String>();
        private ArrayList<String> email = new ArrayList<String>();

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public ArrayList<String> getPhone_number() {
            return phone_number;
        }
        public void setPhone_number(ArrayList<String> phone_number) {
            this.phone_number = phone_number;
        }
        public ArrayList<String> getEmail() {
            return email;
        }
        public void setEmail(ArrayList<String> email) {
            this.email = email;
        }
    }

    /**Contact object list */
    class ContactsDataWrap{

        /**
         * Serialized as the top-level "contact" array, e.g.
         * {"contact":[{"name":"A","phone_number":["1"],"email":[]}]}.
         */
        ArrayList<ContactsData> contact;

        public ArrayList<ContactsData> getContact() {
            return contact;
        }
        public void setContact(ArrayList<ContactsData> contact) {
            this.contact = contact;
        }


        public ContactsDataWrap(){
            contact = new ArrayList<ContactsData>();
        }
    }

    /**After getting the contact information call the method */
    public void getPhoneContacts(String callback, WebView wv) {
        // Stored so the Runnable posted later can read them; a new call overwrites the previous
        // callback and WebView.
        mCallback = callback;
        mWebView = wv;

        ContactsDataWrap cdw = new ContactsDataWrap();
        // Keyed by contact id so each contact appears once; rows (5,"111"), (5,"222") and an email
        // row (5,"a@x") give one record with phone_number ["111","222"] and email ["a@x"].
        HashMap<Long, ContactsData> contactMap = new HashMap<Long, ContactsData>();

        ContentResolver resolver = mCtx.getContentResolver();

        // Query the phone number in the column 
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
        if(phoneCursor != null){
            while(phoneCursor.moveToNext()){

                //Get the phone number
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // if the phone number is empty then you do not have to do the following
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                
                //The name of the contacts person
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //contact id
                Long contactid = phoneCursor.getLong(CONTACT_ID_INDEX);

                // The name is taken from the first row seen for an id; later rows only append
                // numbers.
                if(!contactMap.containsKey(contactid)){
                    ContactsData cData = new ContactsData();

                    cData.name = contactName;
                    cData.phone_number.add(phoneNumber);
                    contactMap.put(contactid, cData);
                }
                else {
                    ContactsData cData = contactMap.get(contactid);
                    cData.phone_number.add(phoneNumber);
                }
            }
            phoneCursor.close();
        }

        //Read the message address
        Cursor mailCursor = resolver.query(Email.CONTENT_URI,MAIL_PROJECTION, null, null, null);
        if (mailCursor != null) {
            while (mailCursor.moveToNext()) {
                //Get the mail address
                String mailAddress = mailCursor.getString(MAIL_NUMBER_INDEX);
                //If the mail address is empty is not processed
                if (TextUtils.isEmpty(mailAddress)){
                    continue;
                }

                //The name of the contacts person
                String contactName = mailCursor.getString(MAIL_DISPLAY_NAME_INDEX);
                //contact id
                Long contactid = mailCursor.getLong(CONTACT_ID_INDEX);
                // A contact with no phone rows is created here with an empty phone list and the
                // name from its email row.
                if(!contactMap.containsKey(contactid)){
                    ContactsData cData = new ContactsData();

                    cData.name = contactName;
                    cData.email.add(mailAddress);
                    contactMap.put(contactid, cData);
                }
                else {
                    ContactsData cData = contactMap.get(contactid);
                    cData.email.add(mailAddress);

                }
            }
            mailCursor.close();
        }

        //Output contact data
        Iterator<Map.Entry<Long, ContactsData>> iter = contactMap.entrySet().iterator();  
        while (iter.hasNext()) {  
            Map.Entry<Long, ContactsData> entry = iter.next();
            ContactsData val = entry.getValue();  
            cdw.getContact().add(val);
        }  
        // Called even when both cursors were null, delivering an empty contact array.
        getContackDataCallBack(cdw);
    }

    /** Call Callback Method After Obtaining Contact Information  */
    private void getContackDataCallBack(ContactsDataWrap contactsData) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; a"b becomes a\"b, fit for a double-quoted JavaScript string.
        final String jsonString = mGson.toJson(contactsData).replace("\\", "\\\\").replace("\"", "\\\"");
        // Without a callback name or WebView, the result is dropped silently.
        if (mCallback != null && mWebView != null) {
            // post queues the load on the WebView's UI thread, where WebView calls must be made,
            // whatever thread ran the queries.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // For callback cb and no contacts this builds
                    // javascript:cb("{\"contact\":[]}").
                    String _url = "javascript:" + mCallback + "(\"" + jsonString + "\")";
                    mWebView.loadUrl(_url);
                }
            });
        }
    }
}
