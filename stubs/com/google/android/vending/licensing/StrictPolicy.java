// Stand-in for Google Play licensing's StrictPolicy (no registry serves it): plain, it decides nothing.
package com.google.android.vending.licensing;

public class StrictPolicy {
}
