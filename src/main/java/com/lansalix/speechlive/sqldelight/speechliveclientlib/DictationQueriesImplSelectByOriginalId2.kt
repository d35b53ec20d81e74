/*
 * Assembles a DictationEntity from 41 untyped values. A count check is followed by per-position
 * casts to String, nullable String or Long, and the typed values go to the 41-parameter invoke.
 * That overload passes them directly, in sequence, into the DictationEntity constructor. The
 * object has no fields, so calls share nothing.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.lansalix.speechlive.sqldelight.DictationEntity
import kotlin.jvm.functions.FunctionN

/**
 * Implemented as FunctionN since 41 parameters is past the limit of Kotlin's numbered function
 * interfaces.
 */
internal object DictationQueriesImplSelectByOriginalId2 : FunctionN<DictationEntity> {
	override val arity: Int
		get() = 41

	/**
	 * Only args[35] tolerates null. A null anywhere else makes its cast throw before the entity is
	 * built.
	 */
	public override operator fun invoke(vararg args: Any?): DictationEntity {
		// An array of 41 is the only accepted size; anything else throws IllegalArgumentException
		// immediately.
		if (args.size != 41) {
			throw IllegalArgumentException("Expected 41 arguments")
		}
		// args[k] feeds p(k+1). Long slots take any Number through toLong, so Byte 9 gives 9L and
		// Double 6.99 gives 6L after truncation.
		return invoke(
			args[0] as String,
			(args[1] as Number).toLong(),
			(args[2] as Number).toLong(),
			args[3] as String,
			args[4] as String,
			args[5] as String,
			args[6] as String,
			(args[7] as Number).toLong(),
			(args[8] as Number).toLong(),
			(args[9] as Number).toLong(),
			args[10] as String,
			(args[11] as Number).toLong(),
			(args[12] as Number).toLong(),
			(args[13] as Number).toLong(),
			args[14] as String,
			args[15] as String,
			args[16] as String,
			args[17] as String,
			args[18] as String,
			args[19] as String,
			args[20] as String,
			args[21] as String,
			args[22] as String,
			args[23] as String,
			args[24] as String,
			args[25] as String,
			args[26] as String,
			(args[27] as Number).toLong(),
			(args[28] as Number).toLong(),
			(args[29] as Number).toLong(),
			(args[30] as Number).toLong(),
			(args[31] as Number).toLong(),
			(args[32] as Number).toLong(),
			(args[33] as Number).toLong(),
			(args[34] as Number).toLong(),
			args[35] as String?,
			args[36] as String,
			args[37] as String,
			(args[38] as Number).toLong(),
			(args[39] as Number).toLong(),
			(args[40] as Number).toLong(),
		)
	}

	/**
	 * Straight positional hand-off: the constructor gets p1 through p41 unchanged, so both lists
	 * must keep the same order.
	 */
	public operator fun invoke(
		p1: String,
		p2: Long,
		p3: Long,
		p4: String,
		p5: String,
		p6: String,
		p7: String,
		p8: Long,
		p9: Long,
		p10: Long,
		p11: String,
		p12: Long,
		p13: Long,
		p14: Long,
		p15: String,
		p16: String,
		p17: String,
		p18: String,
		p19: String,
		p20: String,
		p21: String,
		p22: String,
		p23: String,
		p24: String,
		p25: String,
		p26: String,
		p27: String,
		p28: Long,
		p29: Long,
		p30: Long,
		p31: Long,
		p32: Long,
		p33: Long,
		p34: Long,
		p35: Long,
		p36: String?,
		p37: String,
		p38: String,
		p39: Long,
		p40: Long,
		p41: Long,
	): DictationEntity =
			DictationEntity(
			p1,
			p2,
			p3,
			p4,
			p5,
			p6,
			p7,
			p8,
			p9,
			p10,
			p11,
			p12,
			p13,
			p14,
			p15,
			p16,
			p17,
			p18,
			p19,
			p20,
			p21,
			p22,
			p23,
			p24,
			p25,
			p26,
			p27,
			p28,
			p29,
			p30,
			p31,
			p32,
			p33,
			p34,
			p35,
			p36,
			p37,
			p38,
			p39,
			p40,
			p41,
		)
}
