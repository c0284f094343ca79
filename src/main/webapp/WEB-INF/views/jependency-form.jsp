<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<h2>Applications pending with junior engineers</h2>
<form action="${pageContext.request.contextPath}/report/Pendency/result" method="get" onsubmit="return showRows(this);">
Application type <select name="applicationcode"><option value="0">All</option><option>NEWCONNECTION</option><option>TITLETRANSFER</option><option>CONNECTIONTYPECONVERSION</option></select>
<input type="submit" value="Search"/>
</form>
<form onsubmit="location.href='${pageContext.request.contextPath}/report/Pendency/viewPendencyDetail/' + encodeURIComponent(this.jeName.value); return false;">
Applications of the engineer named <input name="jeName"/> <input type="submit" value="View"/>
</form>
<script src="${pageContext.request.contextPath}/report-table.js"></script>
<table id="rows" border="1"></table>
</body></html>
