/*
 * Holds a parsed function declaration: a name, a list of ParNode parameters, an optional return
 * ParTypeNode and a J2Node body, and turns them back into source text. toStr gives the multi-line,
 * indented form and toString the single-line form.
 */
package cn.nr19.jian.token

class NFunNode : Node {
    var name = ""
    var pars = ArrayList<ParNode>()
    var type:ParTypeNode? = null
    var j2: J2Node? = null

    constructor(token: Token) : super() {
        setStartToken(token)
    }
    constructor() : super()

    override fun nodeType(): ENode = ENode.nfun

    override fun toStr(level: Int, tabStr: String): String {
        val z = java.lang.StringBuilder()
        z.append("功能 ").append(tabStr).append(name).append("(")


        // Each parameter gets a comma and the last comma is then deleted, so parameters a and b:T
        // become "a,b:T". The size check stops the opening "(" from being deleted when there are
        // no parameters.
        if(pars.size>0){
            for (par in pars){
                z.append(par).append(",")
            }
            // drop the trailing ","
            z.deleteCharAt(z.length - 1)
        }
        z.append(")")

        if(type!=null){
            z.append(":").append(type)
        }
        z.append("{")
            .append("\n")
            .append(j2?.toStr(level+1))
            .append(tabStr).append("}")
        return z.toString()
    }
    /**
     * Inline form: no indentation, and the body's own toString goes between the braces.
     */
    override fun toString(): String {
        val z = java.lang.StringBuilder()
        z.append("功能 ").append(name).append("(")

        if(pars.size>0){
            for (par in pars){
                z.append(par).append(",")
            }
            // drop the trailing ","
            z.deleteCharAt(z.length - 1)
        }
        z.append(")")

        if(type!=null){
            z.append(":").append(type)
        }

        z.append("{").append(j2).append("}")

        return z.toString()
    }
}
