<html><body>
<p>No billing cycle was chosen, so no demand was generated.</p>
<a href="${pageContext.request.contextPath}/application/generatedemand">Back to demand generation</a>
</body></html>
