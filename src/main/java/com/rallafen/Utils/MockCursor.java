package com.rallafen.Utils;

import android.database.MatrixCursor;

/**
 * An empty cursor without columns, used where a query returned null.
 */
public class MockCursor extends MatrixCursor {

    public MockCursor() {
        super( new String[ 0 ] );
    }
}
