// Stand-in for TuSDK's TuFragment (org.lasque.tusdk.impl.activity): the last screen of a component; the stand-in has none to hand over.
package org.lasque.tusdk.impl.activity;

public class TuFragment {
}
