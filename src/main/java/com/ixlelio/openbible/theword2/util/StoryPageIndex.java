/*
 * Maps a page number across a sequence of stories to a story index and a page within that story,
 * using running page totals.
 */
package com.ixlelio.openbible.theword2.util;

import com.ixlelio.openbible.theword2.bean.Story;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryPageIndex {
    public static List<Integer> computeCumulativePages(List<Story> stories) {
        List<Integer> cumulativeSums = new ArrayList<Integer>();

        // For example, stories of 3, 2 and 4 pages give [3, 5, 9].
        int prefixSum = 0;
        for (int i=0;i<stories.size();i++) {
            prefixSum += stories.get(i).getPages().size();
            cumulativeSums.add(prefixSum);
        }
        return cumulativeSums;
    }

    /**
     * With cumulative, page 4 over [3, 5, 9] gives story 1, page 1; without it, page 3 gives story
     * 1, page 0.
     */
    public static Map<String, Integer> locatePage(int page, List<Story> stories, boolean cumulative){
        List<Integer> cumulativeSums = computeCumulativePages(stories);
        Map<String, Integer> result = new HashMap<String, Integer>();

        int storyIndex = -1;
        for(int i=0;i<cumulativeSums.size();i++){
            // With cumulative, a page equal to a running total stays in that story: page 5 over
            // [3, 5, 9] is story 1, page 2; without it, story 2, page 0.
            if(cumulative ? page <= cumulativeSums.get(i) : page < cumulativeSums.get(i)) {
                storyIndex = i;
                break;
            }
        }

        // Story 0 has no earlier total to subtract, so its page passes through unchanged.
        int pageInStory = storyIndex != 0 ? page - cumulativeSums.get(storyIndex-1) : page;

        result.put("story", storyIndex);
        result.put("page", pageInStory);
        return result;
    }
}
