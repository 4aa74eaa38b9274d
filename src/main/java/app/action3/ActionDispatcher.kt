/*
 * Routes one callback argument to one of several unrelated app and UI actions, chosen by the
 * integer kind fixed at construction. The target is the object acted on and the argument is its
 * input. Each branch casts both to the types it expects, so a dispatcher only works when built
 * with a target that matches its kind and invoked with a matching argument; otherwise a
 * ClassCastException is thrown. Branches range from extension install cleanup and page progress to
 * drag start, camera permission, web debug panels and overlaying a toolbar view on an activity
 * window.
 */
package app.action3

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.action2.DialogHolder
import app.action4.ValueSetCallback
import app.callback.ClickActionHandler
import app.editor.MkItemView
import app.editor.ScriptHandler
import app.list.DataItem
import app.page.action.DispatchInvoker
import permission.PermissionRequest2
import app.settings.SetupPrefs
import app.ui.SwitchConsumer
import app.ui.card.EventCardView
import app.ui.setup.TextViewClickListener
import app.ui2.ListFilterClickListener
import app.ui2.ListSearchWatcher
import app.ui2.ToolbarClickListener
import app.ui2.WebDebugView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ActionClickListener
import cn.obsavan.apps.utils.ClickHandler
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView
import cn.obsavan.extend.studio.mk.FunctionSpec
import cn.obsavan.extend.studio.mk.MKLayoutView
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.QmPage
import cn.obsavan.page.nv.ViewClickListener
import editor.NodeBuilder
import functions.ValueCallback2
import java.io.File
import kotlin.jvm.internal.Ref

// Single-argument callback; `kind` selects which action runs on `target`.
class ActionDispatcher(
	val target: Any?,
	val kind: Int
) : ValueCallback2<Any?, Any?> {
    /**
     * Every branch returns Unit except 8 and 11, which return whatever startDrag or
     * handleNavigation gives back; kinds without a branch, such as 5 or 9, fall to else.
     */
    override fun invoke(arg: Any?): Any? {
        val value = arg
        when (kind) {
            1 -> {
                // The install success notice is shown before the source file is deleted.
                val file = target as File
                val kuo = value as KuoZhanSql
                ExtendUtils.showInstallSuccess(kuo)
                file.delete()
                return Unit
            }
            2 -> {
                val activity = target as MainActivity
                val i = value as Int
                // Choice 0 switches off the "securetips" setup flag; any other choice, not just 1,
                // finishes the activity.
                if (i == 0) {
                    SetupPrefs.putSetupBoolean("securetips", false)
                } else {
                    activity.finish()
                }
                return Unit
            }
            3 -> {
                // kind 3: nothing constructs it; ExtendStudio.saveFileContent isn't in the tree
                return Unit
            }
            4 -> {
                // Load progress of an MK page (QmPage.onStart): at 100 the view is refreshed on the
                // UI thread, if it is still an MK view by then.
                val page = target as QmPage
                val progress = value as Int
                page.upProgress(progress)
                if (progress == 100) {
                    App.runOnUi {
                        if (page.mroot is MKLayoutView) {
                            (page.mroot as MKLayoutView).刷新视图(true)
                        }
                    }
                }
                return Unit
            }
            8 -> {
                val itemTouchHelper = target as ItemTouchHelper
                val holder = value as RecyclerView.ViewHolder
                // ItemTouchHelper.startDrag returns nothing, so this branch also yields Unit.
                return itemTouchHelper.startDrag(holder)
            }
			
			10 -> {
				val invoker = target as DispatchInvoker
				val type = value as Int
				// Only type 0 acts: it builds a camera permission request wired to the invoker
				// through a SwitchConsumer made with 22; any other value does nothing.
				return if (type != 0) {
					Unit
				} else {
					PermissionRequest2(SwitchConsumer(invoker, 22), "android.permission.CAMERA")
					Unit
				}
			}
			
			11 -> {
				val v = target as MkVarElementToolsView
				return MkVarElementToolsView.handleNavigation(value as Int, v)
			}
			
			12 -> {
				val view = target as MkItemView
				// Only choice 0 posts a net item, with an empty first argument and a ScriptHandler
				// bound to this view.
				if ((value as Int) == 0) {
					MkItemView.postNetItem("", ScriptHandler(view, 0))
				}
				return Unit
			}
			
			13 -> {
				val debugView = target as WebDebugView
                val listener = debugView.nListener
                val allTabText = debugView.allLabel
				// Sub-choice 0 rebuilds the layout, 1 opens the console panel and 2 the
				// resource-file panel; other values change nothing and reach the final return
				// Unit.
				when (value as Int) {
					0 -> {
						debugView.initLayout()
						listener.select()
					}
					
					1 -> {
						debugView.typeText.text = debugView.debugLabel
						debugView.buttonBar.removeAllViews()
						// Both the button bar and the frame are cleared so the console panel
						// replaces whatever panel was shown before.
						debugView.frame.removeAllViews()
						
						val inflate = View.inflate(debugView.context, R.layout.page_web_debug_debug, null)
						debugView.frame.addView(inflate)
						val ttCode = inflate.findViewById<TextView>(R.id.ttCode)
                        val btnInput = inflate.findViewById<TextView>(R.id.btnInput)
                        // The input button gets a listener built from itself, and the post button
                        // gets one built from the debug view and that same input button.
                        inflate.findViewById<View>(R.id.btnInput).setOnClickListener(TextViewClickListener(btnInput, 1))
                        inflate.findViewById<View>(R.id.btnPost).setOnClickListener(ToolbarClickListener(debugView, btnInput, 0))
						// The log text is kept in a Ref so the console listener registered below
						// receives the same holder along with ttCode.
						val t = Ref.ObjectRef<String?>()
						t.element = ""
						// Each stored console line is followed by two HTML breaks; for logs "a"
						// and "b" the text becomes "a<br/><br/>b<br/><br/>", which Html.fromHtml
						// renders as separated lines.
						for (consoleLog in listener.getWeb().webData.getConsoleLogcat()) {
							t.element = "" + t.element + consoleLog + "<br/><br/>"
						}
						ttCode.text = Html.fromHtml(t.element)
						listener.getWeb().webData.addConsoleListener { io.ktor.util.d(t, ttCode, 15)(it) }
						return Unit
					}
					
					2 -> {
						debugView.typeText.text = debugView.fileLabel
						// Only the frame is cleared here; the button bar is cleared further down,
						// just before the five filter buttons are added.
						debugView.frame.removeAllViews()
						
						val resPanel =
							View.inflate(debugView.context, R.layout.page_web_debug_logcatfile, null)
						debugView.frame.addView(resPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
						
						val view = resPanel.findViewById<cn.obsavan.toolutils.listview.ListView>(R.id.listView)
						view.bindList(R.layout.o_it_mini)
						// The adapter is force-unwrapped, so bindList must have created it;
						// useHtml lets the rows render markup.
						view.nAdapter!!.setOnItemClickListener(ClickActionHandler(view, 3, debugView, allTabText))
						view.nAdapter!!.useHtml = true
						view.overScrollMode = View.OVER_SCROLL_NEVER
						resPanel.findViewById<EditText>(R.id.editRetrieval).addTextChangedListener(ListSearchWatcher(view))
						debugView.buttonBar.removeAllViews()
						// Buttons are added in the order all, media, image, other, blocked; all
						// and blocked share ListFilterClickListener with modes 0 and 1.
						debugView.addButton(0, allTabText).setOnClickListener(
							ListFilterClickListener(resPanel, debugView, view, 0)
						)
						debugView.addButton(0, debugView.mediaLabel).setOnClickListener(
							ClickHandler(resPanel, 10, debugView, view)
						)
						debugView.addButton(0, debugView.imageLabel).setOnClickListener(
							ActionClickListener(resPanel, 10, debugView, view)
						)
						debugView.addButton(0, debugView.otherLabel).setOnClickListener(
							ViewClickListener(resPanel, debugView, view, 3)
						)
						debugView.addButton(0, debugView.blockedLabel).setOnClickListener(
							ListFilterClickListener(resPanel, debugView, view, 1)
						)
						// The list is first filled using the all-tab label, matching the first
						// button.
						debugView.fillResList(view, allTabText)
						return Unit
					}
				}
				return Unit
			}
			
			14 -> {
				val view = target as EventCardView
				val fs = value as FunctionSpec
				// The FunctionSpec is stored under key "obj" in a new DataItem and appended;
				// requestLayout makes the list measure again for the added row.
				val item = DataItem()
				item.putValue(
					"obj", fs
				)
				val listView = view.listView
				listView.addItem(item)
				listView.requestLayout()
				return Unit
			}
			
			15 -> {
				val data = target as KrCardData
				val activity = value as AppCompatActivity
				val decorView = activity.window.decorView

				// The cast throws ClassCastException if the window's decor view is not a
				// FrameLayout.
				val decorView2 = decorView as FrameLayout
				
				val view2 = data.mktoolerTools
				// A view can have only one parent, and addView throws IllegalStateException if it
				// still has one, so the toolbar is first detached from any earlier parent.
				if (view2?.parent != null) {
					val view3 = data.mktoolerTools
					val parent = view3?.parent as ViewGroup
					val view4 = data.mktoolerTools
					parent.removeView(view4)
				}
				decorView2.addView(data.mktoolerTools)
				// The attached toolbar view is also recorded in DialogHolder.view.
				DialogHolder.view = data.mktoolerTools
				return Unit
			}
			
			16 -> {
				(target as ValueSetCallback).invoke(value as String)
				return Unit
			}
			
			else -> {
				(target as TaskLambda).invoke(value as NodeBuilder)
				return Unit
			}
		}
	}
}
