<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<h2>Applications pending with ${jeName}</h2>
<a href="${pageContext.request.contextPath}/report/Pendency/onloadByAjax/${jeName}">Applications (JSON)</a>
<script src="${pageContext.request.contextPath}/report-table.js"></script>
<table id="rows" border="1"></table>
<script>loadRows(document.querySelector('a').href);</script>
</body></html>
