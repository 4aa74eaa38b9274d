/*
 * Holds an if chain as two parallel lists. Block stats[i] belongs to condition ifxs[i], and one
 * extra block at index ifxs.size is the else branch. Both printers walk the blocks in order,
 * writing 否则如果 with its condition for each later condition and 否则 for the else block.
 */
package cn.nr19.jian.token

class IFNode:Node() {

    var ifxs = ArrayList<Node>()
    var stats = ArrayList<J2Node>()


    override fun nodeType(): ENode {
        return ENode.nif
    }

    override fun toStr(level: Int, tabStr: String):String {
        // With no condition the whole chain prints as empty text, even when blocks exist.
        if(ifxs.size == 0) {
            return ""
        }
        val builder = StringBuilder(tabStr)
        builder.append("如果(")
        builder.append(ifxs[0])
        builder.append("){\n")
        if(stats.size > 0) {
            builder.append(tabStr)
            builder.append(stats[0].toStr(level + 1))
        }
        for(i in 1 until  stats.size) {
            // Worked case: with two conditions and three blocks, index 1 prints 否则如果(c1) and index
            // 2 prints 否则. Any block past index ifxs.size matches neither branch and is skipped.
            if(ifxs.size == i) {
                builder.append("\n")
                    .append(tabStr)
                    .append("}否则{\n")
                builder.append(stats[i].toStr(level + 1))
            }else if(ifxs.size > i) {
                builder.append("\n")
                    .append(tabStr)
                    .append("}否则如果(")
                builder.append(ifxs[i])
                builder.append("){\n")
                builder.append(stats[i].toStr(level + 1))
            }
        }
        return builder.append("}").toString()
    }

    override fun toString(): String {
        if(ifxs.size == 0) {
            return ""
        }
        val builder = StringBuilder("如果(")
        builder.append(ifxs[0])
        builder.append("){")
        if(stats.size > 0)
            builder.append(stats[0])
        for(i in 1 until  stats.size) {
            // Follows the same index rule as toStr, without newlines or indentation.
            if(ifxs.size == i) {
                builder.append("}否则{")
                builder.append(stats[i])
            }else if(ifxs.size > i) {
                builder.append("}否则如果(")
                builder.append(ifxs[i])
                builder.append("){")
                builder.append(stats[i])
            }
        }
        return builder.append("}").toString()
    }

}
