/*
 * Checks under Robolectric that a successful activity result carrying a marshalled place parcel
 * reaches the registered listener, and that the fragment's search input shows the place's name.
 */
package com.google.android.gms.location.places.w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.internal.PlaceEntity;

@RunWith(RobolectricTestRunner.class)
public class AutocompleteFragmentTest {

    /**
     * Set by the listener when a place arrives; status is set only on an error, so it must still
     * be null after a success.
     */
    private com.google.android.gms.location.places.f place;
    private Status status;

    @Test
    public void resultIntentHandsPlaceToListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        e fragment = new e();
        // commitNow runs the transaction at once, so the fragment is attached before the listener
        // is set and the result is delivered.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The listener only records what arrives: a keeps the selected place and b keeps the error
        // status, for the asserts below.
        fragment.a(new d() {
            public void a(com.google.android.gms.location.places.f selected) {
                place = selected;
            }

            public void b(Status error) {
                status = error;
            }
        });

        // The autocomplete screen returns the place as a marshalled parcel.
        Parcel parcel = Parcel.obtain();
        new PlaceEntity("Marienplatz").writeToParcel(parcel, 0);
        Intent result = new Intent().putExtra("selected_place", parcel.marshall());
        // marshall returned a separate byte array that the intent now holds, so the parcel can go
        // back to its pool before the result is delivered.
        parcel.recycle();
        fragment.onActivityResult(30421, Activity.RESULT_OK, result);

        assertEquals("Marienplatz", place.getName().toString());
        assertNull(status);
        EditText input = (EditText) fragment.getView().findViewById(b.b.b.a.a_2.f.place_autocomplete_search_input);
        assertEquals("Marienplatz", input.getText().toString());
    }
}
