// Stand-in for Cronet's upload of a byte buffer.
package w1

import java.nio.ByteBuffer

/** An upload of the bytes left in [buffer]; [kind] is kept as the caller gives it. */
class a_2(@JvmField val kind: Int, @JvmField val buffer: ByteBuffer)
