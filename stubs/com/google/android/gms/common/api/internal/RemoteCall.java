// Stand-in for Play services' RemoteCall (com.google.android.gms.common.api.internal): the work a
// TaskApiCall runs against the client, completing the given task source.
package com.google.android.gms.common.api.internal;

import o1.c_2;

public interface RemoteCall {
    void accept(Object client, c_2 source);
}
