package app.language

/**
 * The language set on a code editor (ETextCodeEditView.language). The callers only create it and
 * hand it to the editor, which keeps it with the text.
 */
class CodeLanguage
