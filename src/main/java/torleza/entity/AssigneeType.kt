/*
 * Assignee kinds keyed by an integer id.
 */
package torleza.entity

enum class AssigneeType(
	val id: Int
)
{
	UNKNOWN(-1),
	DEFAULT(0),
	PRIVATE(1),
	SINGLE(3),
	TEAM(4)
	;
	
	companion object
	{
		fun fromId(id: Int): AssigneeType
		{
			// A linear scan over all entries; an id with no match, such as 2, yields UNKNOWN
			// rather than an error.
			return enumValues<AssigneeType>().firstOrNull { it.id == id }
				?: UNKNOWN
		}
	}
}
