/*
 * Holds a version name and update log text with fixed default values.
 */
package com.brinolia.nuta.dataclass;

public class CatatanUpdate {
    public String VersionName = "1.9";
    public String UpdateLog = "Kategori, Modifier, etc";
}
