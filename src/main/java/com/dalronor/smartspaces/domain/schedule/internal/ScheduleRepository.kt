package com.dalronor.smartspaces.domain.schedule.internal

/**
 * The backend's schedules. It declares no members yet: the use cases that would call them are not part
 * of the SDK here.
 */
internal interface ScheduleRepository
