/*
 * Holds a parsed 判断 block and prints it back as source text. ifxs[0] is the tested value and each
 * later entry is a case condition. stats holds the case bodies in the same order, plus one
 * optional trailing body used as the 否则 branch.
 */
package cn.nr19.jian.token

// 判断()
/*
    {
        判断(条件){
            case -> {
            }
            case -> {
            }
            否则 -> {
            }
        }
    }
 */
class WhenNode:Node() {
    var ifxs = ArrayList<Node>()
    var stats = ArrayList<J2Node>()
    override fun nodeType(): ENode {
        return ENode.nwhen
    }

    override fun toStr(level: Int,tabStr:String): String {
        if(ifxs.size == 0) return ""
        val sb = StringBuilder("${tabStr}判断(").append(ifxs[0]).append("){\n")
        val ptStr = getLevelPos(level+1)
        for (i in 1 until ifxs.size){
            sb.append(ptStr).append(ifxs[i]).append("-> {\n")
            sb.append(stats[i-1].toStr(level+2))
            sb.append(ptStr).append("}\n")
        }
        // A trailing 否则 body exists only when the sizes match, e.g. subject plus 2 cases with 3
        // bodies.
        if(stats.size == ifxs.size){
            sb.append(ptStr).append("否则 -> {\n")
            sb.append(stats[stats.size - 1].toStr(level+2))
            sb.append(ptStr).append("}\n")
        }
        sb.append(tabStr).append("}")
        return sb.toString()
    }

    override fun toString(): String {
        return toStr(0, " ").replace("\n", " ")
    }
}
