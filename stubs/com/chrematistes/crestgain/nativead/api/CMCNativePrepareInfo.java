// Stand-in for the CMC mediation SDK's view binding info (not served by a registry): the views of the
// host's ad container that take clicks.
package com.chrematistes.crestgain.nativead.api;

import android.view.View;

import java.util.List;

public class CMCNativePrepareInfo {
    public List<View> clickViewList;

    public List<View> getClickViewList() {
        return clickViewList;
    }
}
