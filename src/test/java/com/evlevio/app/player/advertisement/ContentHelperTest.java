/*
 * Exercises how ContentHelper stores Promo and DataRequestTime rows: ordering by area and order,
 * updates and deletes by id, all-or-nothing bulk inserts, the fallback request time, and refusal
 * of writes from another uid. Each test works on a freshly created Robolectric application, so
 * rows from one test do not show up in the next.
 */
package com.evlevio.app.player.advertisement;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Process;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class ContentHelperTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final ContentHelper helper = new ContentHelper(context);

    /**
     * Fills only the fields the tests compare on; the URL is built from the name.
     */
    private static Promo promo(String name, int area, int order) {
        Promo promo = new Promo();
        promo.setName(name);
        promo.setArea(area);
        promo.setOrder(order);
        promo.setUrl("https://market.example/images/" + name + ".png");
        return promo;
    }

    @Test
    public void promosAreStoredReadInOrderUpdatedAndDeleted() {
        // addEntry returns the new row id, which is positive on success.
        long id = helper.addEntry(promo("first", 0, 2));
        assertTrue(id > 0);
        ArrayList<Promo> batch = new ArrayList<Promo>();
        batch.add(promo("zero", 0, 0));
        batch.add(promo("one", 0, 1));
        batch.add(promo("other", 1, 0));
        assertEquals(3, helper.addEntries(batch));

        // Only area 0 rows come back, sorted by order: zero (0), one (1), first (2). The area-1
        // row "other" is left out.
        List<Promo> area0 = helper.getPromos(0);
        assertEquals(3, area0.size());
        assertEquals("zero", area0.get(0).getName());
        assertEquals("one", area0.get(1).getName());
        assertEquals("first", area0.get(2).getName());
        // The row read back carries the id that addEntry returned, which is what updateEntry and
        // deleteEntry match on.
        assertEquals(id, area0.get(2).getId());

        Promo changed = area0.get(0);
        changed.setDescription("changed");
        assertTrue(helper.updateEntry(changed));
        assertEquals("changed", helper.getPromos(0).get(0).getDescription());

        assertTrue(helper.deleteEntry(area0.get(2)));
        // Deleting a row that is already gone returns false.
        assertFalse("already gone", helper.deleteEntry(area0.get(2)));
        ArrayList<Promo> both = new ArrayList<Promo>(helper.getPromos(0));
        assertEquals(2, helper.deleteEntries(both));
        assertTrue(helper.getPromos(0).isEmpty());

        helper.addEntry(promo("again", 0, 0));
        // Only "other" is still in area 1, so one row goes and "again" in area 0 stays. The
        // unfiltered delete then removes that last row.
        assertEquals(1, helper.deletePromos(1));
        assertEquals(1, helper.getPromos(0).size());
        assertEquals(1, helper.deletePromos());
    }

    @Test
    public void failedBulkInsertAddsNothing() {
        ArrayList<Promo> batch = new ArrayList<Promo>();
        batch.add(promo("good", 0, 0));
        // Nulling the TYPE column makes this row's insert fail.
        batch.add(new Promo() {
            @Override
            public android.content.ContentValues toContentValues() {
                android.content.ContentValues values = super.toContentValues();
                values.putNull(PromoTable.ColumnNames.TYPE);
                return values;
            }
        });
        // The batch is all-or-nothing: the failing second row rolls back the good first one, and
        // the count is 0.
        assertEquals(0, helper.addEntries(batch));
        assertTrue(helper.getPromos(0).isEmpty());
    }

    @Test
    public void requestTimeIsStoredAndFound() {
        // With no stored row, a fallback object is returned with id 0 and time 1991-02-01
        // 00:00:00, ready to be added.
        DataRequestTime fallback = helper.getDataRequestTime(DataRequestTime.OPERATION_PROMO, "home");
        assertEquals("1991-02-01 00:00:00", fallback.getRequestTime());
        assertEquals(0, fallback.getId());

        fallback.setRequestTime("2026-12-01 10:00:00");
        long first = helper.addEntry(fallback);
        fallback.setRequestTime("2026-12-02 10:00:00");
        // Adding the same object again inserts a second row rather than replacing the first.
        long second = helper.addEntry(fallback);

        DataRequestTime found = helper.getDataRequestTime(DataRequestTime.OPERATION_PROMO, "home");
        // Of several rows for one operation and key, the lookup returns the newest one.
        assertEquals("the newest row wins", second, found.getId());
        assertEquals("2026-12-02 10:00:00", found.getRequestTime());
        assertEquals("home", found.getOperationKey());

        found.setRequestTime("2026-12-03 10:00:00");
        assertTrue(helper.updateEntry(found));
        assertEquals("2026-12-03 10:00:00", helper.getDataRequestTime(DataRequestTime.OPERATION_PROMO, "home").getRequestTime());
        // A different key finds no row and gets the fallback. OPERATION_UNKNOWN is never looked
        // up, so it gets the fallback even though a "home" row exists.
        assertEquals("1991-02-01 00:00:00", helper.getDataRequestTime(DataRequestTime.OPERATION_PROMO, "other").getRequestTime());
        assertEquals("unknown operations are not looked up", "1991-02-01 00:00:00",
                helper.getDataRequestTime(DataRequestTime.OPERATION_UNKNOWN, "home").getRequestTime());
        assertTrue(first > 0);
    }

    @Test
    public void writesFromAnotherUidAreRefused() {
        // Makes the calling uid differ from this app's own, so every write through ContentHelper
        // throws SecurityException.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        try {
            helper.addEntry(promo("intruder", 0, 0));
            fail("insert from another uid");
        } catch (SecurityException expected) {
        }
        try {
            helper.deletePromos();
            fail("delete from another uid");
        } catch (SecurityException expected) {
        }
        // Restores the calling uid so the read below, and later tests, run as this app.
        ShadowBinder.reset();
        assertTrue("reads are not checked, and nothing was written", helper.getPromos(0).isEmpty());
    }
}
