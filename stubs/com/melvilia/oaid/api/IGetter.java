// Stand-in for the OAID library's callback (Android_CN_OAID, here com.melvilia.oaid.api), which no registry here serves.
package com.melvilia.oaid.api;

public interface IGetter {

    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
