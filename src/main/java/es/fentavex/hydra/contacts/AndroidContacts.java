/*
 * Reads the device's contacts and hands them to native code as one flat string array. Each contact
 * that has a phone number, or in the mail variant any email address, adds two entries: its display
 * name, then its first number or address. init must be called with a Context before either query
 * method. The result goes to a native callback, together with the caller's cppPointer passed back
 * unchanged.
 */
package es.fentavex.hydra.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public enum AndroidContacts {
	instance;
	
	Context mContext;
	
	public void init(Context context) {
		
		mContext = context;
	}
	
	/**
	 * Makes one outer query over all contacts and one phone query per contact that has a number,
	 * then calls sendSMSContactList exactly once. If the contacts cursor is null, the native side
	 * still receives an empty array.
	 */
	public void getSMSContactList(long cppPointer) {
		List<String> SMSContact = new ArrayList<String>();
		Cursor contacts = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		if (contacts != null) {
			while (contacts.moveToNext()) {
				String contactId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
				String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// The provider reports HAS_PHONE_NUMBER as a string, so only the exact value "1"
				// counts as having a phone.
				boolean hasPhone = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equals("1");
			       
				if (hasPhone) {
					// Super-primary numbers sort first, so moveToFirst picks the contact's default
					// number when one is set.
					String PHONE_ORDER = ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC";
					Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, PHONE_ORDER);
			        if (phones != null) {
			        	if (phones.moveToFirst()) {
			        		String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			        	
			        		// Name and number are appended in pairs. Two contacts give [name1,
			        		// phone1, name2, phone2], so the native side reads even indices as
			        		// names and odd indices as values.
			        		SMSContact.add(name);
			        		SMSContact.add(phone);
			        	}
			        	
			        	phones.close();
			        }
			    }
		 }

		 contacts.close();
		}

		//-- we return the SMS Contact List to our native code
		sendSMSContactList(SMSContact.toArray(new String[SMSContact.size()]), cppPointer);
	}

	public void getMailContactList(long cppPointer) {
		List<String> MailContact = new ArrayList<String>();
		// Unlike the SMS variant, there is no has-email flag, so an email query runs for every
		// contact. Contacts whose query returns no rows add nothing.
		Cursor contacts = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		if (contacts != null) {
			while (contacts.moveToNext()) {
				String contactId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
				String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// The default address sorts first, so the DATA column of the first row is the
				// preferred email.
				String MAIL_ORDER = ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY + " DESC";

				Cursor emails = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
			    	ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, MAIL_ORDER);
                 
				if (emails != null) {
					if (emails.moveToFirst()) {
                    	String mail = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    	MailContact.add(name);
                    	MailContact.add(mail);
                    	
					}
					emails.close();
				}
			}
			
			contacts.close();
		}

		//-- we return the Mail Contact List to our native code
		sendMailContactList(MailContact.toArray(new String[MailContact.size()]), cppPointer);
		
	}
	
	private native void sendSMSContactList(String[] conversionObject, long cppPointer);
	private native void sendMailContactList(String[] conversionObject, long cppPointer);

}
