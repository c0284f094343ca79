<html><body>
<p>${message}</p>
<a href="${pageContext.request.contextPath}/application/generatedemand">Generate another demand</a>
</body></html>
