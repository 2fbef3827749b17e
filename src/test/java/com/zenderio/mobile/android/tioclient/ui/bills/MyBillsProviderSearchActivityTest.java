/*
 * Checks the biller search over the product catalogue the dashboard syncs to the device. One test
 * lists a typed query in the searchable activity; the other takes a suggestion from the content
 * provider, picks it, and reaches the account lookup form of its product. search hands each intent
 * to MyBillsProviderSearchActivity itself, as the search dialog would.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import static com.zenderio.mobile.android.tioclient.Host.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProviderMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.CommerceOps;

/** The biller search over the product catalogue kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class MyBillsProviderSearchActivityTest {

    /** The search dialog hands what the user typed, or the suggestion picked, to the searchable activity. */
    public static ListActivity search(Activity top, Intent intent) throws Exception {
        // The search field is clicked first, as a user would, before the search intent is sent.
        top.findViewById(R.id.searchProvidersField).performClick();
        // setClass keeps the intent's action and extras and only points it at the searchable
        // activity.
        top.startActivity(intent.setClass(top, MyBillsProviderSearchActivity.class));
        return (ListActivity) Host.next(top);
    }

    @Test
    public void theSyncedCatalogueShowsInTheSearch() throws Exception {
        // The category and name change on the server before the top providers open, so the rows
        // can only show them if the synced catalogue carries the server's current data.
        CommerceOps.of(Host.server()).setProductCategory("CVW", "Water & Sewer");
        CommerceOps.of(Host.server()).renameProduct("CVW", "Clearview Waterworks");
        Activity top = Host.openTopProviders(); // the dashboard has synced the catalogue

        // "works" matches inside the new product name, and exactly one product matches it.
        ListView results = search(top, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "works")).getListView();
        assertEquals(1, results.getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Clearview Waterworks", text(row, R.id.billerName));
        assertEquals("Water & Sewer", text(row, R.id.billerCategory));
    }

    @Test
    public void aPickedSuggestionOpensTheLookupFormOfItsProduct() throws Exception {
        Activity top = Host.openTopProviders();
        // The URI has the search-suggestion form: the provider's authority, the standard suggest
        // path, the typed text "harb" and a limit of 50.
        Uri uri = Uri.parse("content://" + ProviderMetadata.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/harb?limit=50");
        Cursor suggestions = top.getContentResolver().query(uri, null, null, null, null);
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Harbor City Water", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // This intent extra data is what the dialog passes under EXTRA_DATA_KEY when this
        // suggestion is picked.
        String extra = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));

        ListActivity results = search(top, new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, extra));
        // Going back from the results leads to the lookup form. Its intent carries the product
        // code of the picked suggestion.
        Activity form = Host.next(Host.back(results));
        assertEquals("HCW", form.getIntent().getStringExtra("ProductCode"));
        assertEquals("Account number (6 digits):", ((TextView) form.findViewById(R.id.entry_label)).getText().toString());
    }
}
