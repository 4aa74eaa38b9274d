/*
 * Merges per-script menu entries, read from the page content stored under script_menu, into the
 * script list, then refreshes the list whether or not any content was found.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.theme.app.Fp
import cn.nr19.jian.`object`.EON

internal class ReloadScriptMenu(
    private val listPage: ScriptListPage
) : (Fp) -> Unit {
    override fun invoke(it: Fp) {
        it.getPage()?.getPageContent("script_menu")
            ?.let { json ->
                val target = listPage
                EON(json).let{ o->
                    for (kName in o.keySet()){
                        //查找是否存在指定 kName 的列表
                        var e = 0
                        // Each top-level key names a parent row as the letter a plus that row's
                        // id; for example, key a5 matches the row whose id is 5, and a key with no
                        // match is skipped.
                        while (e < target.listView.list.size){
                            if (kName == "a"+target.listView.list[e].id){
                                break
                            }
                            e++
                        }
                        //未找到列表，则跳过
                        if (e >= target.listView.list.size){
                            continue
                        }

                        val listK = o.get(kName)
                        if (listK is EON){
                            // Every child key becomes a style-1 row placed directly after the
                            // parent, with e advanced so later children follow earlier ones in key
                            // order; a non-numeric child key makes toInt throw, and a missing name
                            // becomes empty.
                            for(yyUnid in listK.keySet()){
                                //创建行对象
                                val item = FListItem()
                                item.styleType = 1
                                item.id = yyUnid.toInt()
                                item.name = listK.getStr(yyUnid)?:""
                                item.setData("unid",kName)
                                target.listView.list.add(e+1,item)
                                e++
                            }
                        }
                    }
                }
            }

        listPage.listView.refresh()
    }
}
