/*
 * Immutable record of a finished repair, holding inspector, mechanic and sign-off IDs plus
 * free-text comments.
 */
package com.lansator.commands;

public class RepairComplete extends LansatorDataType
{
	private final String inspectorID, mechanicID, signoffID, comments;
	
	/**
	 * Shared instance with every field set to the empty string.
	 */
	public static final transient RepairComplete DEFAULT = new RepairComplete();
	
	public RepairComplete()
	{
		inspectorID = "";
		mechanicID = "";
		signoffID = "";
		comments = "";
	}
	
	public RepairComplete(String inspectorID, String mechanicID, String signoffID, String comments) throws IllegalArgumentException
	{
		this.inspectorID = inspectorID;
		this.mechanicID = mechanicID;
		this.signoffID = signoffID;
		// Only comments is normalised, with a null becoming "". Null IDs are stored as given.
		if (comments == null)
		{
			this.comments = "";
		}
		else
		{
			this.comments = comments;
		}
	}

	public String getInspectorID()
	{
		return inspectorID;
	}

	public String getMechanicID()
	{
		return mechanicID;
	}

	public String getSignoffID()
	{
		return signoffID;
	}

	public String getComments()
	{
		return comments;
	}
}
