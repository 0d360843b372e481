/*
 * Reads phone numbers and emails from the device contacts and groups them by contact id into maps
 * of name, phone_number list and email list. Phones are read first, so a contact's name comes from
 * its first phone row, or from an email row if it has no phone. The LinkedHashMaps keep contacts
 * in first-seen order and each map's fields in insertion order.
 */
package com.alvotro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取通讯录：每个联系人一个Map{name, phone_number[], email[]}(与vcloud GetContacts给页面的格式相同)
 */
public class ContactUtil {

    public static List<Map<String, Object>> fillMaps(Activity activity) {
        // Keyed by contact id, so rows from both queries for the same person merge into one map.
        Map<Long, Map<String, Object>> contacts = new LinkedHashMap<Long, Map<String, Object>>();
        ContentResolver resolver = activity.getContentResolver();
        // Columns are passed in name, data, id order, and readData reads them by index 0, 1 and 2.
        readData(resolver, Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, "phone_number", contacts);
        readData(resolver, Email.CONTENT_URI, Email.DISPLAY_NAME, Email.DATA1, Email.CONTACT_ID, "email", contacts);
        return new ArrayList<Map<String, Object>>(contacts.values());
    }

    @SuppressWarnings("unchecked")
    private static void readData(ContentResolver resolver, Uri uri, String nameColumn, String dataColumn,
                                 String idColumn, String key, Map<Long, Map<String, Object>> contacts) {
        Cursor cursor = null;
        try {
            // Without permission to read contacts the query throws SecurityException. It is logged
            // below, and fillMaps returns whatever earlier reads collected, which may be an empty
            // list.
            cursor = resolver.query(uri, new String[]{nameColumn, dataColumn, idColumn}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(1);
                // Rows with empty data are skipped and never create a contact, so a contact with
                // no number and no email is absent from the result.
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                long id = cursor.getLong(2);
                Map<String, Object> contact = contacts.get(id);
                if (contact == null) {
                    contact = new LinkedHashMap<String, Object>();
                    contact.put("name", cursor.getString(0));
                    // Both lists are created up front, so every contact has both keys, possibly
                    // empty, whichever query created it.
                    contact.put("phone_number", new ArrayList<String>());
                    contact.put("email", new ArrayList<String>());
                    contacts.put(id, contact);
                }
                ((List<String>) contact.get(key)).add(data);
            }
        } catch (SecurityException e) {
            // 没有读取通讯录的权限
            LogUtils.e("ContactUtil", "no permission to read contacts");
        } finally {
            // query can return null, hence the check.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
