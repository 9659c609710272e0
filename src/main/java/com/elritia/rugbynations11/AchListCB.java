/*
 * Copies each listed achievement's unlocked state into DemoRenderer's per-achievement array, then
 * sets DemoRenderer.m_collectedAchievements to 1 after a successful list or -1 on failure.
 */
package com.elritia.rugbynations11;

import com.openfeint.api.resource.Achievement;

import java.util.List;

class AchListCB extends Achievement.ListCB
{
	@Override
	public void onSuccess(List<Achievement> achievements)
	{
		for (int i = 0; i < achievements.size(); i++)
		{
			Achievement achievement = achievements.get(i);
			
			int achid = DemoRenderer.getAchievementID(achievement.resourceID());
			//only accept achievement IDs that are known and in range
			if (achid != -1 && achid < DemoRenderer.NUM_ACHIEVEMENTS)
			{
				DemoRenderer.m_collectedAchievement[achid] = achievement.isUnlocked;
			}
		}
		// The flag is set only after the loop, so the whole array has been written before success
		// is signalled.
		DemoRenderer.m_collectedAchievements = 1;
	}
	@Override
	public void onFailure(String message)
	{
		// The collected array is left untouched on failure.
		DemoRenderer.m_collectedAchievements = -1;
	}
}
