package app.pritanix.feature.live.wire

import app.pritanix.data.revision.PointDto
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * 한 획이 시작됨을 알리는 메시지. 첫 점들과 한 획의 스타일 속성을 함께 나른다.
 * [brushRecipeJson] 이 없는 메시지는 빈 문자열로 디코드된다.
 */
@Serializable
data class StrokeBeginDto(
    @ProtoNumber(1) val strokeId: String = "",
    @ProtoNumber(2) val tool: Int = 0,
    @ProtoNumber(3) @ProtoType(ProtoIntegerType.FIXED) val colorArgb: Int = 0,
    @ProtoNumber(4) val width: Float = 0f,
    @ProtoNumber(5) val points: List<PointDto> = emptyList(),
    /** 브러시 버전. */
    @ProtoNumber(6) val brushVersion: Int = 0,
    /** 글리터 색상 팔레트(ARGB). */
    @ProtoNumber(7) @ProtoType(ProtoIntegerType.FIXED) val glitterColorsArgb: List<Int> = emptyList(),
    /** 브러시 레시피를 JSON 문자열로 나른 것. 기본값은 빈 문자열. */
    @ProtoNumber(8) val brushRecipeJson: String = "",
)
