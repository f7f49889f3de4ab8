package com.quarolix.android.app.ui

/**
 * A licence the app's open-source works come under: its [title] and the asset files that hold its
 * text, shown one after the other. The enum name is the "licence/{id}" route argument.
 */
enum class Licence(val title: String, val files: List<String>) {
    /**
     * Constant names are the "licence/{id}" route argument, so renaming one changes the route that
     * finds it.
     */
    APACHE_2("Apache License 2.0", listOf("licences/Apache-2.0.txt")),
    MIT_AMNEZIAWG_GO("MIT License", listOf("licences/MIT.txt")),
    BSD_3_GO("BSD 3-Clause License", listOf("licences/BSD-3-Clause.txt")),
    OFL_1_1("SIL Open Font License 1.1", listOf("licences/OFL-1.1.txt")),
}
