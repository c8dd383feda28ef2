package com.google.android.gms.maps.model.n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.maps.model.Tile;

@RunWith(RobolectricTestRunner.class)
public class TileProviderBinderTest {

    // The proxy d parcels x, y, zoom and transacts on the stub's Binder; the stub c unparcels them,
    // calls its a(...) and parcels the Tile back.
    @Test
    public void proxyGetsTileFromStubThroughBinder() {
        c provider = new c() {
            @Override
            public Tile a(int x, int y, int zoom) {
                return new Tile(x, y, new byte[] {(byte) zoom, 42});
            }
        };
        Tile tile = new d(provider).a(3, 5, 7);
        assertEquals(3, tile.width);
        assertEquals(5, tile.height);
        assertArrayEquals(new byte[] {7, 42}, tile.data);
    }
}
