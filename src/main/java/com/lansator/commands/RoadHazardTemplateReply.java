/*
 * Pairs a language with an array of hazard templates and rejects null for either.
 */
package com.lansator.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoadHazardTemplateReply
{
	private final RoadHazardTemplate[] hazards;
	private final String lang;
	
	public RoadHazardTemplateReply(String lang, RoadHazardTemplate[] h) throws IllegalArgumentException
	{
		if ((h == null) || (lang == null))
		{
			throw new IllegalArgumentException();
		}
		// The array is stored, and getHazards returns this same object, so a change to it is seen
		// by every holder.
		hazards = h;
		this.lang = lang;
	}

    public RoadHazardTemplate[]getHazards()
    {
		return hazards;
    }

    public List<RoadHazardTemplate>getHazardsAsList()
   {
		// Builds a new list on each call, but the templates inside it are shared.
		List<RoadHazardTemplate> h = new ArrayList<RoadHazardTemplate>();
		Collections.addAll(h, hazards);
		return h;
	}

    public String getLang()
   {
		return lang;
    }
}
