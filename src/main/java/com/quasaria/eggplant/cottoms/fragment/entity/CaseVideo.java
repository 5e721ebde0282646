package com.quasaria.eggplant.cottoms.fragment.entity;

import java.util.List;

/**
 *
 *         病例捕包裹视频解析bean类
 */
public class CaseVideo {
	/**
	 * Wrapper for a response whose video list sits under the VideoList key; APICommonVideo lives
	 * in this package.
	 */
	public  List<APICommonVideo>  VideoList;

}
