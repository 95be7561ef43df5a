// Stand-in for camocode's cross-promotion library (not served by any registry here): a promoted
// app; nothing reads its members.
package com.camocode.android.crosspromo.domain;

public class LinkedAd {
}
