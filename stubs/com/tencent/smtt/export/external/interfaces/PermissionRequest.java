// Stand-in for the Tencent X5 engine (a renderer that is not served): forwards to the system WebView; only the members this app touches.
package com.tencent.smtt.export.external.interfaces;

public interface PermissionRequest {
    String[] getResources();

    void grant(String[] resources);

    void deny();
}
