// Stand-in for the StartApp SDK (not served): base type of the ads passed to AdEventListener.
package com.startapp.android.publish;

public abstract class Ad {
}
