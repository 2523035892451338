// Stand-in for KMagick's FilterType (com.ralnelio.kmagick, the renamed com.cherryleafroad.kmagick):
// the resize filters the code names. Both map to android.graphics' bilinear filtered scaling.
package com.ralnelio.kmagick;

public enum FilterType {
    GaussianFilter,
    LanczosFilter
}
