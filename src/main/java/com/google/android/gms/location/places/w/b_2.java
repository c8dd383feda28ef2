/*
 * A framework-Fragment search box that hands place lookup to an autocomplete activity. A tap on
 * the button or the field launches that activity with the stored bounds, filter and current text
 * under request code 30421. onActivityResult then hands a chosen place or a Status to listener d
 * and puts the place name in the field. m2 is raised before launch and cleared on every result,
 * and the click listener checks it to block a second launch.
 */
package com.google.android.gms.location.places.w;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

@TargetApi(12)
public class b_2
extends Fragment {
    /**
     * Package-private so the click listener can read it.
     */
    boolean m2;
    @Nullable
    private LatLngBounds J3;
    /**
     * Null before onCreateView and after onDestroyView; a(), b(), a(CharSequence) and
     * b(CharSequence) all dereference it.
     */
    private EditText m1;
    private View v;
    private View U;
    @Nullable
    private AutocompleteFilter K3;
    /**
     * Optional; with no listener, results are dropped but a selected place's name still fills the
     * field.
     */
    @Nullable
    private d L3;

    // Shows the clear button only while the search field holds text.
    private final void a() {
        boolean hasText = !this.m1.getText().toString().isEmpty();
        this.U.setVisibility(hasText ? 0 : 8);
    }

    // Opens the autocomplete activity; on failure shows the Play Services error dialog.
    final void b() {
        // -1 marks no error and survives only when the launch succeeds.
        int errorCode = -1;
        try {
            Intent intent = new a_2.a_3(2).a(this.J3).a(this.K3).a(this.m1.getText().toString()).a(1).a(this.getActivity());
            // Set only after the intent is built, so if building throws, the flag stays false and
            // a later tap can retry.
            this.m2 = true;
            this.startActivityForResult(intent, 30421);
        }
        catch (GooglePlayServicesRepairableException repairableException) {
            errorCode = repairableException.getConnectionStatusCode();
            Log.e("Places", "Could not open autocomplete activity", repairableException);
        }
        catch (GooglePlayServicesNotAvailableException notAvailableException) {
            errorCode = notAvailableException.errorCode;
            Log.e("Places", "Could not open autocomplete activity", notAvailableException);
        }
        // Only a caught exception reaches this call; a later result for request code 30422 just
        // clears m2 in onActivityResult.
        if (errorCode != -1) {
            com.google.android.gms.common.c.b().b(super.getActivity(), errorCode, 30422);
        }
    }

    public void a(@Nullable AutocompleteFilter autocompleteFilter) {
        this.K3 = autocompleteFilter;
    }

    public void a(d selectionListener) {
        this.L3 = selectionListener;
    }

    public void a(@Nullable LatLngBounds latLngBounds) {
        this.J3 = latLngBounds;
    }

    /**
     * The same text serves as the field hint and the search button's accessibility label.
     */
    public void a(CharSequence charSequence) {
        this.m1.setHint(charSequence);
        this.v.setContentDescription(charSequence);
    }

    public void b(CharSequence charSequence) {
        this.m1.setText(charSequence);
        this.a();
    }

    @Override
    @com.google.android.gms.common.internal.a_2
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before the request code is checked, so a cancelled search or any other result
        // lets the next tap launch again.
        this.m2 = false;
        if (requestCode == 30421) {
            // -1 is Activity.RESULT_OK; resultCode 2 carries a Status instead, and any other code,
            // such as a cancel (0), only clears m2.
            if (resultCode == -1) {
                com.google.android.gms.location.places.f place = a_2.a(super.getActivity(), data);
                if (this.L3 != null) {
                    this.L3.a(place);
                }
                this.b(place.getName().toString());
            } else if (resultCode == 2) {
                Status status = a_2.b(super.getActivity(), data);
                if (this.L3 != null) {
                    this.L3.b(status);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @com.google.android.gms.common.internal.a_2
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(b.b.b.a.a_2.h.place_autocomplete_fragment, viewGroup, false);
        this.v = view.findViewById(b.b.b.a.a_2.f.place_autocomplete_search_button);
        this.U = view.findViewById(b.b.b.a.a_2.f.place_autocomplete_clear_button);
        this.m1 = (EditText)view.findViewById(b.b.b.a.a_2.f.place_autocomplete_search_input);
        h searchClickListener = new h(this);
        this.v.setOnClickListener(searchClickListener);
        this.m1.setOnClickListener(searchClickListener);
        this.U.setOnClickListener(new i(this));
        // Sets the clear button's starting visibility from the inflated field's text.
        this.a();
        return view;
    }

    @Override
    @com.google.android.gms.common.internal.a_2
    public void onDestroyView() {
        this.v = null;
        this.U = null;
        this.m1 = null;
        super.onDestroyView();
    }
}
