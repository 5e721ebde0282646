package com.quasaria.eggplant.cottoms.fragment.entity;

import com.quasaria.eggplant.base.entity.VideoEntity;

/**
 * Server video item of CaseVideo.VideoList: the same JSON as base.entity.VideoEntity.
 */
public class APICommonVideo extends VideoEntity {
}
