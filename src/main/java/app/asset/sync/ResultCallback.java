/*
 * Callback that receives a raw, untyped ArrayList of items when a result is delivered.
 */
package app.asset.sync;

import java.util.ArrayList;

public interface ResultCallback{
    void onResult(ArrayList items);
}
