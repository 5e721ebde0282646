/*
 * Imports a contact from a fake address book into a new patient. PhoneBook answers every query
 * with the static book cursor, so the test must fill book before the contacts screen queries it.
 * The provider is registered under the contacts authority, so the app's contact lookups reach it.
 * The test checks that a landline is filtered out, that a 177 number stays, and that the ticked
 * contact appears in the patient picker after import.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.quasaria.eggplant.appointment.activity.Add_Member_Activity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.activity.NewPatientActivity;
import com.quasaria.eggplant.patient.contact.ContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	/**
	 * Shared between the test and PhoneBook; it stays null until a test assigns it.
	 */
	static MatrixCursor book;

	/** The phone's address book. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return book;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void importTickedContact() {
		logIn();
		// The mobile number is 139 followed by eight zero-padded digits from nanoTime; for
		// example, 12345 gives 13900012345, which is eleven digits.
		String name = unique("AAB"), mobile = String.format("139%08d", System.nanoTime() % 100000000L);
		book = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID});
		book.addRow(new Object[] {name, mobile, 0, 1});
		book.addRow(new Object[] {"座机", "01012345678", 0, 2});
		book.addRow(new Object[] {"新号段", "17712345678", 0, 3});
		// Registers PhoneBook under com.android.contacts, the authority that ContactsContract
		// queries resolve to.
		Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
		Activity form = start(NewPatientActivity.class, intent(NewPatientActivity.class));
		click(form, "rl_newpatient_name_phone");
		Activity contacts = next(ContactActivity.class);
		assertTrue(position((android.widget.AdapterView<?>) view(contacts, "country_lvcountry"), "座机") < 0);
		assertTrue(position((android.widget.AdapterView<?>) view(contacts, "country_lvcountry"), "新号段") >= 0);
		save(contacts);
		// Saving with no contact ticked is refused.
		assertToast("请选择联系人");
		tapRow(contacts, "country_lvcountry", name);
		save(contacts);
		assertToast("成功导入 1 个联系人");
		// A successful import starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		Activity patients = start(Add_Member_Activity.class, intent(Add_Member_Activity.class).putExtra("code", "new")
				.putExtra("commonPatients", new java.util.ArrayList<>()));
		assertTrue(listShows(patients, "lv_add_menber_select_list", name));
	}
}
