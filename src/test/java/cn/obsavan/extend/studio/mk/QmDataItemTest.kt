package cn.obsavan.extend.studio.mk

import cn.nr19.jian.`object`.EON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** A list row built from a parsed item: over-long values are kept aside and read back once. */
class QmDataItemTest {

    @Test
    fun longValueIsCachedAndReadBack() {
        val body = "x".repeat(60000)
        val eon = EON()
        eon.put("标题", "第一章")
        eon.put("正文", body)
        val item = QmDataItem(eon)

        assertEquals("第一章", item.datas["标题"])
        assertNotEquals(body, item.datas["正文"])
        assertEquals("第一章", item.gStr("标题"))
        assertEquals(body, item.gStr("正文"))
    }
}
