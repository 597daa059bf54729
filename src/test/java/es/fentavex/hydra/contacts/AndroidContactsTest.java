/*
 * Fills a contacts provider with three contacts and their phones and emails, then starts the
 * engine. It checks that the SMS and mail list calls each send the engine one flat list
 * alternating a name and a number or address.
 */
package es.fentavex.hydra.contacts;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.android.providers.contacts.ContactsProvider;

import es.fentavex.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidContactsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds one row from alternating column and value arguments, storing each value as its string
     * form.
     */
    private void add(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1].toString());
        }
        resolver.insert(uri, values);
    }

    @Test
    public void listsPairNamesWithTheirDefaultPhoneOrAddress() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        add(Contacts.CONTENT_URI, Contacts._ID, 1, Contacts.DISPLAY_NAME, "Ana", Contacts.HAS_PHONE_NUMBER, 1);
        // Bo has HAS_PHONE_NUMBER 0 and no email row, and appears in neither list.
        add(Contacts.CONTENT_URI, Contacts._ID, 2, Contacts.DISPLAY_NAME, "Bo", Contacts.HAS_PHONE_NUMBER, 0);
        add(Contacts.CONTENT_URI, Contacts._ID, 3, Contacts.DISPLAY_NAME, "Cy", Contacts.HAS_PHONE_NUMBER, 1);
        add(Phone.CONTENT_URI, Phone.CONTACT_ID, 1, Phone.NUMBER, "111");
        add(Phone.CONTENT_URI, Phone.CONTACT_ID, 3, Phone.NUMBER, "333");
        // Cy's second number is marked super primary, so 334 is listed instead of 333.
        add(Phone.CONTENT_URI, Phone.CONTACT_ID, 3, Phone.NUMBER, "334", Phone.IS_SUPER_PRIMARY, 1);
        add(Email.CONTENT_URI, Email.CONTACT_ID, 1, Email.DATA, "ana@example.com");
        add(Email.CONTENT_URI, Email.CONTACT_ID, 3, Email.DATA, "cy@example.com");
        Engine.start();

        AndroidContacts.instance.getSMSContactList(4);
        AndroidContacts.instance.getMailContactList(4);
        assertEquals(Arrays.asList("sendSMSContactList [Ana, 111, Cy, 334]",
                "sendMailContactList [Ana, ana@example.com, Cy, cy@example.com]"), Engine.calls);
    }
}
