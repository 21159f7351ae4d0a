package com.galmeto.base.ext

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Runs call only for a non-empty string; null receiver cannot reach here.
 */
fun String.checkNull(call: () -> Unit) {
    if (!TextUtils.isEmpty(this)) {
        call()
    }
}

fun String.asToast(context: Context?) {
    checkNull {
        context?.apply {
            Toast.makeText(this, this@asToast, Toast.LENGTH_SHORT).show()
        }
    }
}

//转化“万”“亿”
fun String.coinNumformat(): String {
    var number = this
    var scale = 1f
    // 亿 is handled first: only the text before the first 亿 (or, without one, before the first
    // 万) is kept, and its value is scaled back up by the unit. "1亿2000万" gives 1亿, the part
    // after 亿 is dropped; "5万亿" gives 5 × 万 × 亿.
    if (number.contains("亿")) {
        number = number.split("亿".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()[0]
        scale *= 100000000f
    }
    if (number.contains("万")) {
        number = number.split("万".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()[0]
        scale *= 10000f
    }

    // toFloat() throws NumberFormatException for non-numeric text.
    val tempNumber = number.toFloat() * scale
    // 123456 gives "12.35万", 250000000 gives "2.500亿"; format uses the default locale.
    if (tempNumber >= 100000 && tempNumber < 100000000) {
        number = "${String.format("%.2f", tempNumber / 10000)}万"
    } else if (tempNumber >= 100000000) {
        number = "${String.format("%.3f", tempNumber / 100000000)}亿"
    } else {
        number = String.format("%.2f", tempNumber)
    }
    return number
}


//手机号码格式化
fun String.phoneFormat(): String {
    // Needs at least 7 characters; "13812345678" gives "138****5678".
    val start = this.substring(0, 3)
    val end = this.substring(7, this.length)
    return "$start****$end"
}

//根据生日计算年龄
fun String.birthDayAgeFormat(): Int {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    // Throws ParseException unless the text starts with yyyy-MM-dd.
    val date = dateFormat.parse(this)

    val calendar = Calendar.getInstance()
    //当前时间
    var nowYear: Int = calendar.get(Calendar.YEAR)
    var nowMonth: Int = calendar.get(Calendar.MONTH)
    var nowDay: Int = calendar.get(Calendar.DAY_OF_MONTH)

    calendar.time = date

    var bYear: Int = calendar.get(Calendar.YEAR)
    var bMonth: Int = calendar.get(Calendar.MONTH)
    var bDay: Int = calendar.get(Calendar.DAY_OF_MONTH)

    var nextAge = nowYear - bYear

    // Both months are zero-based, so the comparison holds; age drops by one until the birthday
    // arrives this year.
    if (nowMonth > bMonth || (nowMonth == bMonth && nowDay >= bDay)) {
        return nextAge
    } else {
        return nextAge - 1
    }
}
