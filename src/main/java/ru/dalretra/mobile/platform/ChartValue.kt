package ru.dalretra.mobile.platform

// Another name under which the code names the Decimal serializer.
typealias ChartValue = DecimalSerializer
