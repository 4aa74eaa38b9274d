/*
 * Loads the extension's saved data file into the editor's cards. The file is parsed as an EONNode,
 * given an identifier if it has none, and applied to the main config list. When a string type is
 * present, UI-thread work sets main.type, fills each ConfCard under vTypef from the sub-node named
 * by its sign, and rebuilds the search engine list. Read or parse failures are only printed, after
 * which the name and icon from the database record main.sqlId are still written into the first
 * card of mRoot.
 */
package cn.obsavan.extend.studio.kr

import androidx.core.view.children
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.extend.studio.mk.card.ConfCard
import app.action4.EditorNodeUtils
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode
import com.blankj.utilcode.util.FileIOUtils
import org.litepal.LitePal

class KrMainInitFileContent(private val main: KrMain) : () -> Unit {
    override fun invoke() {

        try {
            val  data = FileIOUtils.readFile2String(main.fileData.path)
            val node = EONNode(data)
            // A missing or empty "标识" gets a fresh random key before the node is applied to the
            // items.
            if( node.getStr("标识").isNullOrEmpty() ){
                node.put("标识",StrNode( EditorNodeUtils.newRandomKey()) )
            }
            EditorNodeUtils.applyNodeToItems(main.vConf.listView.getList(),node)
            main.vConf.listView.re()

            // 类型
            val type = node.get("类型")
            // An absent or non-string type skips the whole per-type section.
            if(type is StrNode){
                // This block is posted to the UI thread, so it can run after the database lookup
                // below.
                App.runOnUi {
                    main.type = type.value
                    for(child in main.vTypef.children){
                        if(child is ConfCard){
                            // Cards whose sign has no EON sub-node keep their current values.
                            node.get(child.sign)?.also {
                                if(it is EONNode){
                                    EditorNodeUtils.applyNodeToItems(child.listView.getList(),it)
                                    child.listView.re()
                                }
                            }

                        }else if(child is KrMainSearchEngine){
                            val list = node.getArrayObj(main.TYPENAME_SEARCHENGINE)
                            // Existing engines are cleared only when the array exists; elements
                            // that are not EON nodes are skipped.
                            if( list != null ){
                                child.listView.getList().clear()
                                for(engh in list.datas){
                                    if(engh is EONNode){
                                        val n = KrMainSearchEngine.EngineItem()
                                        n.url = engh.getStr("地址") ?: ""
                                        n.name = engh.getStr("名称") ?: ""
                                        n.encoding = engh.getStr("编码") ?: ""
                                        n.post = engh.getStr("POST") ?: ""
                                        // A type of "轻站" maps to 1 and anything else, including
                                        // absent, to 0; missing text fields become empty strings
                                        // and kind is always 0.
                                        n.type = if(engh.getStr("类型") == "轻站") 1 else 0
                                        n.kind = 0
                                        child.listView.add(n)
                                    }
                                }
                                child.ensurePlaceholders()
                            }
                        }
                    }
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

        // Runs even when reading or parsing above failed.
        val sql = LitePal.find(KuoZhanSql::class.java, main.sqlId)
        // 基本资料
        val card= main.mRoot.getChildAt(0)
        // Name and icon are written only when the first child of mRoot is a ConfCard, matched by
        // the localized row names.
        if(card is ConfCard){
            card.listView.setValueByName(App.getString(R.string.名称), sql.name)
            card.listView.setValueByName(App.getString(R.string.图标), sql.img)
        }

    }
}
