// Stand-in for the code editor library's language (see cn.obsavan.extend.studio.coder.codeer.CodeEditor).
package language;

public class JsLanguage extends Language {
    public JsLanguage() {
        super("Js");
    }
}
