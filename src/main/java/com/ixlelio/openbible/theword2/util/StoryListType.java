package com.ixlelio.openbible.theword2.util;

import com.ixlelio.openbible.theword2.bean.Story;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<Story> as a runtime type so Gson can build Story elements.
 */
final class StoryListType extends TypeToken<List<Story>> 
{

}
