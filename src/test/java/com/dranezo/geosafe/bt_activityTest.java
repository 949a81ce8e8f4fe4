/*
 * Drives bt_activity through Robolectric the way its caller would. open builds the start intent,
 * type and fill set fields, tapAndConfirm clicks a button and accepts the dialog it raises, and
 * result checks that the screen finished with RESULT_OK and returns its extras. The tests cover
 * add and edit saves, the ordered validation toasts, the master/user switch, Bluetooth discovery
 * with picking an address, turning Bluetooth on, and cancel. Several rely on the "Default" row
 * that DBAdapter seeds into ZT602.db.
 */
package com.dranezo.geosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class bt_activityTest {

	/**
	 * The same type text as the seeded default row, so an edit of "Default" as master matches it.
	 */
	private static final String MASTER = "Master (not registered)";

	/** Starts the screen as its caller does: id, key_id, postion, type, then any further extras. */
	private bt_activity open(String id, String... extras) {
		// Keys such as "postion" are spelled as the activity reads them; a different spelling
		// would leave the extra unread.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), bt_activity.class)
				.putExtra("id", id).putExtra("key_id", "7").putExtra("postion", "2").putExtra("type", MASTER);
		// Extras come as name/value pairs; an odd count would throw on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() runs create, start and resume, so the views exist before the test touches them.
		return Robolectric.buildActivity(bt_activity.class, intent).setup().get();
	}

	private bt_activity openEdit(String name, String type) {
		// This second "type" replaces the MASTER put by open, because putExtra overwrites the key;
		// "adrress" must keep the activity's spelling.
		return open("edit", "type", type, "name", name, "SN", "SN1", "DP", "+861", "LP", "+862",
				"adrress", "00:11:22:33:44:55", "user1", "+863", "user2", "0000", "user3", "0000",
				"user4", "0000", "user5", "0000", "password", "4321");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Supplies every field that the save checks need, with "+" prefixes; the address and the other
	 * user numbers are left as they are.
	 */
	private static void fill(Activity a) {
		type(a, R.id.bt_editText1, "Car");
		type(a, R.id.bt_editText2, "SN1");
		type(a, R.id.bt_editText3, "+8613800000000");
		type(a, R.id.bt_editText4, "+8613900000000");
		type(a, R.id.bt_password, "1234");
		type(a, R.id.bt_user1, "+8613700000000");
	}

	/** Taps a button and confirms the dialog it opens. */
	private static void tapAndConfirm(Activity a, int id) {
		a.findViewById(id).performClick();
		// The latest dialog is the confirm box opened by this click; its positive button runs the
		// save or cancel.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs posted work, such as toasts and finish, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bundle result(Activity a) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent().getExtras();
	}

	@Test
	public void addReturnsTheFieldsOnAFullPass() {
		bt_activity a = open("add");
		fill(a);
		((TextView) a.findViewById(R.id.bt_adress)).setText("00:11:22:33:44:55");
		tapAndConfirm(a, R.id.bt_send);

		Bundle b = result(a);
		assertEquals("Car", b.getString("EditText1"));
		assertEquals("SN1", b.getString("EditText2"));
		assertEquals("+8613800000000", b.getString("EditText3"));
		assertEquals("+8613900000000", b.getString("EditText4"));
		// The address comes back under EditText6.
		assertEquals("00:11:22:33:44:55", b.getString("EditText6"));
		assertEquals("+8613700000000", b.getString("user1"));
		// user2 was never typed, yet it is returned as "0000".
		assertEquals("0000", b.getString("user2"));
		assertEquals("1234", b.getString("password"));
		assertEquals(MASTER, b.getString("type"));
		// id, key_id and postion come back unchanged, so the caller can tell which row the result
		// is for.
		assertEquals("add", b.getString("id"));
		assertEquals("7", b.getString("key_id"));
		assertEquals("2", b.getString("postion"));
	}

	@Test
	public void eachFailingCheckShowsItsToastInOrderAndKeepsTheScreenOpen() {
		bt_activity a = open("add");
		// each step: the field to type into (0 for none), its text, the toast the save then shows
		Object[][] steps = { { 0, null, "The device name can not be empty" },
				// the default row that DBAdapter.open seeds into ZT602.db
				{ R.id.bt_editText1, "Default", "The device name already exists, please change it" },
				{ R.id.bt_editText1, "Car", "The device SN can not be empty" },
				{ R.id.bt_editText2, "SN1", "The device phone number can not be empty" },
				{ R.id.bt_editText3, "8613800000000", "The location phone number can not be empty" },
				{ R.id.bt_editText4, "+8613900000000", "The password must be 4 characters, please set it again" },
				{ R.id.bt_password, "123", "The password must be 4 characters, please set it again" },
				{ R.id.bt_password, "1234", "The device phone number must start with \"+\"" },
				{ R.id.bt_editText3, "+8613800000000", "User 1 phone number must start with \"+\"" } };
		// user1 has no "+", so once everything else passes, the last step fails on it.
		type(a, R.id.bt_user1, "13700000000");
		for (Object[] step : steps) {
			// The first step types nothing and saves with the name still empty.
			if (step[1] != null) {
				type(a, (Integer) step[0], (String) step[1]);
			}
			tapAndConfirm(a, R.id.bt_send);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void editFillsTheFieldsLocksTheTypeAndKeepsItsOldName() {
		// The name "Default" already exists but passes here, because it equals the old name given
		// to the edit.
		bt_activity a = openEdit("Default", MASTER);
		assertEquals("SN1", ((EditText) a.findViewById(R.id.bt_editText2)).getText().toString());
		assertEquals("00:11:22:33:44:55", ((TextView) a.findViewById(R.id.bt_adress)).getText().toString());
		assertTrue(a.master.isChecked());
		// In edit mode both type radios are disabled, so the type can't be changed.
		assertFalse(a.master.isEnabled());
		assertFalse(a.user.isEnabled());
		assertEquals(View.VISIBLE, a.bt_user_all.getVisibility());

		tapAndConfirm(a, R.id.bt_send);
		Bundle b = result(a);
		assertEquals("Default", b.getString("old_name"));
		// The password from the extras, "4321", is returned because it was not retyped.
		assertEquals("4321", b.getString("password"));
		assertEquals(MASTER, b.getString("type"));
		assertEquals("edit", b.getString("id"));
	}

	@Test
	public void editOfAUserHidesTheNumbersAndRefusesARenameToAnExistingName() {
		bt_activity a = openEdit("Car", "User");
		assertTrue(a.user.isChecked());
		assertEquals(View.GONE, a.bt_user_all.getVisibility());

		// A rename to another existing name is refused, unlike keeping its own old name.
		type(a, R.id.bt_editText1, "Default");
		tapAndConfirm(a, R.id.bt_send);
		assertEquals("The device name already exists, please change it", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void masterOrUserShowsOrHidesTheUserNumbersAndSetsTheType() {
		bt_activity a = open("add");
		// Each radio click toggles the user numbers block; the last click, on user, decides the
		// returned type.
		a.user.performClick();
		assertEquals(View.GONE, a.bt_user_all.getVisibility());
		a.master.performClick();
		assertEquals(View.VISIBLE, a.bt_user_all.getVisibility());
		a.user.performClick();

		fill(a);
		tapAndConfirm(a, R.id.bt_send);
		assertEquals("User", result(a).getString("type"));
	}

	@Test
	public void searchListsPairedAndFoundDevicesAndPicksAnAddress() {
		Application app = RuntimeEnvironment.getApplication();
		// Scan and connect permissions are granted so the search can list devices and read their
		// names.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(paired).setName("Tracker");
		shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
		BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(found).setName("Other");
		shadowOf(found).setBondState(BluetoothDevice.BOND_NONE);

		bt_activity a = open("add");
		a.btnSearch.performClick();
		assertTrue(adapter.isDiscovering());
		// "found" is broadcast twice but listed once, and "paired" leads the list even though its
		// broadcast comes last, so it was listed from the bonded set before discovery.
		for (BluetoothDevice device : new BluetoothDevice[] { found, found, paired }) {
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, a.lvBTDevices.getVisibility());
		assertEquals(Arrays.asList("<Pair>|Tracker|00:11:22:33:44:55", "<NoPair>|Other|66:77:88:99:AA:BB"),
				a.lstDevices);
		assertEquals(2, a.lvBTDevices.getAdapter().getCount());

		// Row 1 is the unpaired entry; the click copies its address part into bt_adress and hides
		// the list.
		shadowOf(a.lvBTDevices).performItemClick(1);
		assertEquals("66:77:88:99:AA:BB", ((TextView) a.findViewById(R.id.bt_adress)).getText().toString());
		assertEquals(View.GONE, a.lvBTDevices.getVisibility());
	}

	@Test
	public void searchWithBluetoothOffAsksToTurnItOnAndEnablesIt() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With the adapter off, the search only shows a toast and enables Bluetooth; no list
		// appears.
		shadowOf(adapter).setEnabled(false);
		bt_activity a = open("add");
		a.btnSearch.performClick();
		assertEquals("Please turn Bluetooth on first", ShadowToast.getTextOfLatestToast());
		assertTrue(adapter.isEnabled());
		assertEquals(View.GONE, a.lvBTDevices.getVisibility());
	}

	@Test
	public void cancelStopsTheSearchAndFinishesWithResultOne() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		bt_activity a = open("add");
		a.btnSearch.performClick();
		// Confirming cancel stops discovery and finishes with result code 1 instead of RESULT_OK.
		tapAndConfirm(a, R.id.goto_mainmenu_from_BT_button);
		assertFalse(adapter.isDiscovering());
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
