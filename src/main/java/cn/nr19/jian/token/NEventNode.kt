/*
 * Describes an event handler with an optional target node, a name, a parameter list, an optional
 * type and a body j2. par2J2 copies the parameter names into the body's vars, so the block takes
 * them as its parameters, and then returns the body. toStr prints a multi-line form with the body
 * one level deeper; toString prints everything on one line.
 */
package cn.nr19.jian.token


/**
 * 监听事件
 */
class NEventNode : Node(){
    var target   : Node? = null
    var type   : ParTypeNode? = null
    var name : String = ""
    var pars : ArrayList<ParNode> = arrayListOf()
    var j2   : J2Node? = null

    fun par2J2() : J2Node?{
        if (j2!=null){
            for ( p in pars ){
                // Names are appended without checking for existing ones, so calling par2J2 twice
                // lists each parameter twice.
                j2!!.vars += p.name
            }
        }
        return j2
    }

    override fun nodeType(): ENode {
        return ENode.nevent
    }

    override fun toStr(level: Int, tabStr: String): String {
        val bs = StringBuilder()

        bs.append("事件 ").append(tabStr)
        if (target!=null){
            bs.append(target).append(".")
        }
        bs.append(name)
        bs.append("(")
        if (pars.size>0){
            for (p in pars){
                bs.append(p).append(",")
            }
            // Removes the comma after the last parameter; the size check above ensures one exists.
            bs.deleteCharAt(bs.length - 1)
        }
        bs.append(")")
        if (type!=null){
            bs.append(":").append(type)
        }
        bs.append("{").append("\n")
        // When j2 is null, StringBuilder appends the word null in place of a body.
        bs.append(j2?.toStr(level + 1)).append(tabStr)
        bs.append("}")

        return bs.toString()
    }

    override fun toString(): String {
        val bs = StringBuilder()

        bs.append("事件 ")
        if (target!=null){
            bs.append(target).append(".")
        }
        bs.append(name)
        bs.append("(")
        if (pars.size>0){
            for (p in pars){
                bs.append(p).append(",")
            }
            bs.deleteCharAt(bs.length - 1)
        }
        bs.append(")")
        if (type!=null){
            bs.append(":").append(type)
        }
        // For example, target b, name click and parameters x,y give b.click(x,y){…} after the
        // marker word, with the body's one-line form inside the braces.
        bs.append("{").append(j2).append("}")

        return bs.toString()
    }
}
