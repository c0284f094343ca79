<html><body>
<p>No data found.</p>
</body></html>
