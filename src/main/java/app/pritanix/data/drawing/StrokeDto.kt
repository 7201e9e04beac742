/*
 * Holds one drawn stroke as a serializable record: its author user and device, tool, ARGB color,
 * width, point data and brush settings.
 */
package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * Input without the defaulted fields still decodes, getting an empty list, null or version 1;
 * points may come as a list or in either string field.
 */
@Serializable
data class StrokeDto(
    val strokeId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val tool: String,
    val colorArgb: Int,
    val width: Float,
    val points: List<PointDto> = emptyList(),
    val packedPoints: String? = null,
    val rawPoints: String? = null,
    val brushVersion: Int = 1,
    val glitterColors: List<Int> = emptyList(),
    val brushRecipe: BrushRecipeDto? = null,
)
