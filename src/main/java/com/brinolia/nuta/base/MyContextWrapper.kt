/*
 * Builds a Context whose resources use a chosen language, with companion helpers that read and
 * write the locale the way each Android version allows. wrap reads the current locale and
 * overrides it only when the requested language differs. It then returns a context carrying that
 * configuration, wrapped in MyContextWrapper.
 */
package com.brinolia.nuta.base

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import androidx.annotation.RequiresApi
import java.util.Locale

class MyContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {

        /**
         * An empty language, or one equal to the current locale's language, leaves the
         * configuration untouched, but a new wrapper is still returned.
         */
        fun wrap(context: Context, language: String): ContextWrapper {
            var context = context
            val config = context.resources.configuration
            val sysLocale: Locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API N the configuration holds a locale list, and its first entry is the
                    // primary locale.
                    getSystemLocale(config)
                } else {
                    getSystemLocaleLegacy(config)
                }
            if (language != "" && !sysLocale.language.equals(language)) {
                val locale = Locale(language)
                // This also changes the process-wide default Locale, so text formatted through
                // Locale.getDefault() follows the chosen language too.
                Locale.setDefault(locale)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(config, locale)
                } else {
                    setSystemLocaleLegacy(config, locale)
                }
            }
            // From API 17 the changed configuration goes into a newly created context. Older
            // versions update the existing resources in place and keep the original context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(config)
            } else {
                context.resources.updateConfiguration(config, context.resources.displayMetrics)
            }
            return MyContextWrapper(context)
        }

        @SuppressWarnings("deprecation")
        fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            return config.locales[0]
        }

        @SuppressWarnings("deprecation")
        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }

}
