// Stand-in for the code highlighting classes the code names (no served package holds them), like stubs/language:
// AppUtils.getHighlighterForMode hands one out by mode name; none of them highlights anything.
package highlight

/** Code highlighting for one editor mode; AppUtils.getHighlighterForMode picks one by mode name. */
interface Highlighter

/** Highlighting for the "js"/"javascript" mode and the fallback for unknown modes. */
class JsHighlighter : Highlighter

/** Highlighting for the "html" mode. */
class HtmlHighlighter : Highlighter

/** Highlighting for the "css" mode. */
class CssHighlighter : Highlighter
