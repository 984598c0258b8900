package com.obtalio.core.engine.policy

/**
 * قاعدة «هذه المواقع وحدها»: تطبيع قائمة المواقع المسموحة، ومعرفة المتصفحات التي لا تحملها.
 */
object OnlyTheseSites {

    /** مدخل يطابق كل عنوان. */
    const val EVERY_URL = "*"

    private const val WWW = "www."

    /** المتصفحات التي تحمل القاعدة بنفسها، فلا تُعدّ خارجها حين تسري. */
    val RULE_HOLDING_BROWSERS: Set<String> = setOf(
        "com.android.chrome",
        "com.chrome.beta",
        "com.chrome.dev",
        "com.chrome.canary",
        "com.microsoft.emmx",
    )

    /** فواصل المدخلات: مسافة، فاصلة لاتينية أو عربية، فاصلة منقوطة. */
    private val SEPARATORS = Regex("[\\s,،;]+")

    /** مخطط العنوان في أوله، مثل `https://`. */
    private val SCHEME = Regex("^([A-Za-z][A-Za-z0-9+.-]*)://")

    /** مخططات الويب؛ عنوان بمخطط غيرها يُترك كما كُتب. */
    private val WEB_SCHEMES: Set<String> = setOf("http", "https")

    /**
     * المواقع المسموحة بعد التجزئة والتطبيع، بلا تكرار ومرتّبة.
     */
    fun entries(typed: Collection<String>): List<String> =
        // يُجزَّأ كل مدخل، فقد يحمل أكثر من عنوان.
        typed.flatMap { it.split(SEPARATORS) }
            .mapNotNull { entry(it) }
            .distinct()
            .sorted()

    /** تسري القاعدة متى بقي مدخل واحد صالح على الأقل. */
    fun inForce(allowedSites: Collection<String>): Boolean = entries(allowedSites).isNotEmpty()

    /**
     * المتصفحات التي لا تحمل القاعدة، إن كانت سارية؛ وإلا لا شيء.
     */
    fun browsersOutsideTheRule(browsers: Set<String>, allowedSites: Collection<String>): Set<String> =
        if (inForce(allowedSites)) browsers - RULE_HOLDING_BROWSERS else emptySet()

    private fun entry(line: String): String? {
        val raw = line.trim()
        if (raw.isEmpty()) return null
        // النجمة والمدخل الذي يبدأ بنقطة يُتركان كما هما.
        if (raw == EVERY_URL || raw.startsWith(".")) return raw
        // مخطط غير ويب يُترك كما كُتب.
        val scheme = SCHEME.find(raw)
        if (scheme != null && scheme.groupValues[1].lowercase() !in WEB_SCHEMES) return raw

        val rest = if (scheme != null) raw.substring(scheme.value.length) else raw
        // المضيف ينتهي عند أول '/' أو '?' أو '#'.
        val found = rest.indexOfFirst { it == '/' || it == '?' || it == '#' }
        val end = if (found < 0) rest.length else found
        val host = site(rest.substring(0, end).asciiLowercase())
        if (host.isEmpty()) return null
        // المسار بلا جزء '#'؛ و'/' وحدها تعني المضيف كله.
        val path = rest.substring(end).substringBefore('#')
        // A query is kept: "a.com?x=1" stays whole.
        return if (path == "/") host else host + path
    }

    /** يُسقط `*.` ثم `www.` ما دام ما يبقى نطاقاً فيه نقطة. */
    private fun site(host: String): String {
        val bare = host.removePrefix("*.")
        val noWww = bare.removePrefix(WWW)
        return if (noWww != bare && '.' in noWww) noWww else bare
    }

    /** تصغير أحرف ASCII وحدها، بلا اعتبار للغة الجهاز. */
    private fun String.asciiLowercase(): String {
        val chars = CharArray(length)
        for (i in 0 until length) {
            val c = this[i]
            // Adding 32 maps 'A' (65) to 'a' (97); non-ASCII letters keep their case.
            chars[i] = if (c in 'A'..'Z') c + 32 else c
        }
        return String(chars)
    }
}
